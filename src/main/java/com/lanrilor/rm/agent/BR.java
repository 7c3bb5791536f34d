package com.lanrilor.rm.agent;

/**
 * Ids of the data-binding variables the app's layouts declare (the generated BR).
 */
public class BR {
  public static final int _all = 0;

  public static final int model = 1;

  public static final int viewModel = 2;
}
