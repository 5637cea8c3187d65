/*
 * Declares no members of its own; it adds only a type name.
 */
package com.talvavia.entity;

public class Data {

}
