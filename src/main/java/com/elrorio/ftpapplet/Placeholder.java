/*
 * Empty package-private class with no members, fields or behaviour.
 */
package com.elrorio.ftpapplet;

class Placeholder {
}
