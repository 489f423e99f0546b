package logging;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * A retrofit callback whose failure goes to onError.
 */
public abstract class LogCallback<T> implements Callback<T> {

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(t);
    }

    public abstract void onError(Throwable t);
}
