package com.melrenia.zhbraceletsdk.service;

/**
 * @文件名: SignalBuffer
 */
class SignalBuffer {
      /**
       * Ring buffers of capacity samples; writeIndex keeps counting, and slots are found with
       * writeIndex modulo capacity.
       */
      double[] values ;
      long writeIndex ;
      double[] deltas ;
      long sampleCount ;
      int windowSize ;
      double sum ;
      double offset ;
      double ratio ;
      long peakIndex ;
      long valleyIndex ;
      double threshold ;
      double scale ;
      long lastPeakIndex ;
      long lastValleyIndex ;
      /**
       * Static, so shared by every instance and reset by any instance's reset().
       */
      static double minValue = Double.MIN_VALUE;
      static double maxValue = Double.MAX_VALUE;
      int capacity = 8000;
     SignalBuffer() {
        values=new double[capacity];
        writeIndex = 0;
        deltas=new double[capacity];
        sampleCount = 0;
        windowSize = 12;
        sum = 0.0;
        offset = 0.0;
        ratio = 0.5;
        peakIndex = -1;
        valleyIndex = -1;
        threshold = 107.0;
        scale = 2.0;
        lastPeakIndex = -1;
        lastValleyIndex = -1;
    }

       // Stores the doubled sample in the ring buffer together with its difference to the previous sample.
       void addSample(double sample) {
        sample = sample * 2.0;
        long index = writeIndex;

         // Slot of the previous sample; adding capacity keeps the value non-negative at index = 0,
         // e.g. capacity 8000 and index 0 give slot 7999.
         int previousSlot = (int) ((capacity + index - 1) % capacity);

         values[(int) (index % capacity)] = sample;
        // For the first sample, the previous slot still holds 0.0, so its delta equals the sample
        // itself.
        deltas[(int) (index % capacity)] = sample - values[previousSlot];
        writeIndex++;
    }

     /**
      * Clears the tracking state but leaves values, deltas, writeIndex, sampleCount and windowSize
      * unchanged.
      */
     void reset() {
        minValue = Double.MIN_VALUE;
        maxValue = Double.MAX_VALUE;
        sum = 0.0;
        offset = 0.0;
        ratio = 0.5;
        threshold = 107.0;
        scale = 2.0;
        peakIndex = -1;
        valleyIndex = -1;
        lastPeakIndex = -1;
        lastValleyIndex = -1;
    }

}
