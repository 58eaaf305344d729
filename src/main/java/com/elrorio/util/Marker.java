package com.elrorio.util;

import java.lang.annotation.Documented;

/** Marks a class; it carries no behaviour. */
@Documented
public @interface Marker {
}
