// Stand-in for GPUImage plus's (org.wysaid) shared EGL context: there is no GL here; the object
// only records whether it was released.
package org.wysaid.common;

public class SharedContext {
    private boolean mReleased;

    public static SharedContext create() { return new SharedContext(); }

    public void release() { mReleased = true; }
}
