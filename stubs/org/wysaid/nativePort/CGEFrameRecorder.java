// Stand-in for GPUImage plus's (org.wysaid) native frame recorder: the GL filter chain is a
// renderer that does not run here; it keeps the filter it is given.
package org.wysaid.nativePort;

public class CGEFrameRecorder {
    private long mNativeFilter;

    public void setNativeFilter(long nativeFilter) { mNativeFilter = nativeFilter; }
}
