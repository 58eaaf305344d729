package com.elrorio.file.filter;

/** An obfuscator's switch that the filters read; nothing sets it, so it stays 0. */
final class FilterConfig {

    /**
     * The field is static, so one value holds for every filter.
     */
    static int mode;

    private FilterConfig() {
    }
}
