/*
 * Forwards cancel, halfClose and request to the call returned by delegate(), and prints that
 * delegate in toString. start and sendMessage are left to subclasses.
 */
package app.rpc;

import com.google.common.base.MoreObjects;

import io.grpc.ClientCall;

abstract class DelegatingCall<ReqT, RespT> extends ClientCall<ReqT, RespT> {
  protected abstract ClientCall<?, ?> delegate();

  @Override
  public void cancel(String message, Throwable cause) {
    delegate().cancel(message, cause);
  }

  @Override
  public void halfClose() {
    delegate().halfClose();
  }

  @Override
  public void request(int numMessages) {
    delegate().request(numMessages);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("delegate", delegate()).toString();
  }
}
