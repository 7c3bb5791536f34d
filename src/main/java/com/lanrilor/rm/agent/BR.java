package com.lanrilor.rm.agent;

/**
 * Ids of the data-binding variables: item (ItemRowBinding), model (the home screen's
 * CardItemBinding) and viewModel (the other bindings). item and viewModel keep the values
 * that the bindings were built with.
 */
public class BR {
  public static final int _all = 0;

  public static final int item = 3;

  public static final int model = 7;

  public static final int viewModel = 12;
}
