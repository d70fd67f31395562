/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.fenvirel.taxi423.usuario;

public final class Manifest {
  public static final class permission {
    public final static String C2D_MESSAGE="com.fenvirel.taxi423.usuario.permission.C2D_MESSAGE";
  }
}
