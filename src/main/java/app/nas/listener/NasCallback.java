/*
 * Reports that an operation succeeded, or that it failed with an exception.
 */
package app.nas.listener;

public interface NasCallback {

	void onSuccess();

	void onFailure(Exception ex);

}
