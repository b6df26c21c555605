/*
 * Exposes a custom C2D message permission name as a constant.
 */
package br.com.telrefen;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="br.com.appalmeida.permission.C2D_MESSAGE";
  }
}
