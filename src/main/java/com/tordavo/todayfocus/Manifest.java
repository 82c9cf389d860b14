/*
 * Names the custom permission string tied to JPush messages in this package.
 */
package com.tordavo.todayfocus;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.tordavo.todayfocus.permission.JPUSH_MESSAGE" ;
  }
}
