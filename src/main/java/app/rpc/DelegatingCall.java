package app.rpc;

import app.common.ToStrings;

/**
 * Only cancel, halfClose and request are forwarded here, unchanged.
 */
abstract class DelegatingCall<ReqT, RespT> extends RpcCall<ReqT, RespT> {
  protected abstract RpcCall<?, ?> delegate();

  @Override
  public void cancel(String s, Throwable throwable) {
    delegate().cancel(s, throwable);
  }

  @Override
  public void halfClose() {
    delegate().halfClose();
  }

  @Override
  public void request(int i) {
    delegate().request(i);
  }

  @Override
  public String toString() {
    return ToStrings.toStringHelper(this).add("delegate", delegate()).toString();
  }
}
