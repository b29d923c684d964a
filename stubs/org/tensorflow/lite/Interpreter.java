/*
 * Stand-in for the TensorFlow Lite runtime and the Real-ESRGAN x4 network: the served tensorflow-lite AAR holds only
 * Android-native libraries, which can't load on this JVM, and the real weights can't be had. It keeps the model buffer
 * it is given and runs a plain 4x nearest-neighbour upscale of the float input tensor [1, h, w, c] into the output
 * tensor [1, 4h, 4w, c].
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class Interpreter implements AutoCloseable {
    private ByteBuffer model;
    private int[] shape;

    public Interpreter(ByteBuffer model, Options options) { this.model = model; }

    public void resizeInput(int index, int[] dims) { shape = dims.clone(); }

    public void allocateTensors() {
        if (model == null) throw new IllegalStateException("Interpreter is closed");
    }

    public void run(Object input, Object output) {
        FloatBuffer in = ((ByteBuffer) input).asFloatBuffer(), out = ((ByteBuffer) output).asFloatBuffer();
        int height = shape[1], width = shape[2], channels = shape[3];
        for (int y = 0; y < height * 4; y++) for (int x = 0; x < width * 4; x++) for (int c = 0; c < channels; c++)
            out.put(in.get(((y / 4) * width + x / 4) * channels + c));
    }

    @Override public void close() { model = null; }

    public static class Options {
        public Options setNumThreads(int numThreads) { return this; }
        public Options setUseXNNPACK(boolean useXNNPACK) { return this; }
    }
}
