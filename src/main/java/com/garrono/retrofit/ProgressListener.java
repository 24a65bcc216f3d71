/*
 * Receives bytes read so far, expected length and an end flag.
 */
package com.garrono.retrofit;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
