package com.elrorio.ftpapplet;

/** A marker type of a constructor that an outer class called; it carries nothing. */
final class FactoryTag {
}
