/*
 * Bundles one store environment and one IO environment, both given at construction and never
 * reassigned, so they travel as a pair.
 */
package com.dralenia.env;

public final class PeigCoreEnv {

  private PeigCoreStoreEnv store;
  private PeigCoreIOEnv io;

  /**
   *
   * @param store
   * @param io
   */
  public PeigCoreEnv(PeigCoreStoreEnv store, PeigCoreIOEnv io) {
    this.store = store;
    this.io = io;
  }

  public PeigCoreStoreEnv getStore() {
    return store;
  }

  public PeigCoreIOEnv getIO() {
    return io;
  }

}
