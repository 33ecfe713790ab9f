/*
 * Stand-in for the outside dBase library of this package, which no registry serves. Only the
 * members that generic.io.DbaseDataFormat calls, written from its caller.
 */
package com.hexiong.jdbf;

/** A field of a dBase table: name, type letter, length and decimal count. */
public class JDBField {

  private final String name;

  private final char type;

  final int length;

  final int decimalCount;

  JDBField(String name, char type, int length, int decimalCount) {
    this.name = name;
    this.type = type;
    this.length = length;
    this.decimalCount = decimalCount;
  }

  public String getName() {
    return name;
  }

  public char getType() {
    return type;
  }
}
