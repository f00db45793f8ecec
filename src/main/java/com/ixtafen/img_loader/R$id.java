/*
 * Static holder for one resource id constant; it cannot be instantiated.
 */
package com.ixtafen.img_loader;

/**
 * Resource id definitions.
 */
public final class R$id {

  private R$id() {}

  public static final int imageloader_uri = 2131296988;

}
