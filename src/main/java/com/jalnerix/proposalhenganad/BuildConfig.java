package com.jalnerix.proposalhenganad;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
