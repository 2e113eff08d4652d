// Plain stand-in for TensorFlow's TensorFlowInferenceInterface: its native runtime does not load on
// the JVM and the model is not in the repo, so no inference is done; fetch gives back the input
// fed under the first name (the picture unchanged).
package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class TensorFlowInferenceInterface {

	private final Map<String, float[]> fed = new LinkedHashMap<String, float[]>();

	public TensorFlowInferenceInterface(AssetManager assetManager, String model) {
	}

	public void feed(String inputName, float[] src, long... dims) {
		fed.put(inputName, src.clone());
	}

	public void run(String[] outputNames, boolean enableStats) {
	}

	public void fetch(String outputName, float[] dst) {
		if (!fed.isEmpty()) {
			float[] first = fed.values().iterator().next();
			System.arraycopy(first, 0, dst, 0, Math.min(first.length, dst.length));
		}
	}
}
