/*
 * Integer ids for the data-binding properties _all and viewModel.
 */
package com.jieli.otasdk;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
