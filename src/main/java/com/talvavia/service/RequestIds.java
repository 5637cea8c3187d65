/*
 * Enum declared with no constants, so it has no values.
 */
package com.talvavia.service;

public enum RequestIds {
    ;
}
