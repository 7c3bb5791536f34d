package com.lanrilor.rm.agent;

/**
 * Ids of the data-binding variables the app's layouts declare (the generated BR), at the values
 * the bindings notify under.
 */
public class BR {
  public static final int _all = 0;

  public static final int item = 3;

  public static final int model = 11;

  public static final int viewModel = 12;
}
