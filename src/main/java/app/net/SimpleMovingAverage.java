/*
 * Keeps the most recent values in a FIFO queue together with their running sum, so getAverage
 * needs one division instead of re-adding the window. Every method is synchronized on the
 * instance, which keeps the queue and the sum consistent across threads.
 */
package app.net;

import app.logging.Logger;

import java.util.LinkedList;
import java.util.Queue;

public class SimpleMovingAverage implements MovingAverage {

    /**
     * Maximum window length; with 0 or less, each add evicts the value it just added, so the
     * average stays 0.
     */
    int capacity;
    Queue<Double> window;
    double sum;

    public SimpleMovingAverage(int windowSize) {
        this.capacity = windowSize;
        this.window = new LinkedList<>();
        this.sum = 0.0d;
    }

    public synchronized int size() {
        return this.window.size();
    }

    /**
     * Adds to the sum first, then evicts the oldest value once the window exceeds capacity. With
     * capacity 3, adding 1, 2, 3 gives sum 6 and average 2; adding 4 evicts 1, leaving 2, 3, 4
     * with sum 9 and average 3.
     */
    public synchronized void add(double input) {
        this.sum += input;

        this.window.add(input);
        if (this.window.size() > this.capacity) {
            if (!this.window.isEmpty()) {
                Double oldest = this.window.poll();
                if (oldest != null) {
                    this.sum -= oldest;
                } else {
                    Logger.logInfo(
                            "Failed to get expected oldest value when adding new value to " +
                                    "MovingAverage."
                    );
                }
            }
        }
    }

    @Override
    public synchronized double getAverage() {
        // An empty window returns 0 instead of dividing by zero.
        if (this.window.isEmpty()) {
            return 0.0d;
        }

        return this.sum / this.window.size();
    }

    @Override
    public synchronized void reset() {
        this.sum = 0.0d;
        this.window.clear();
    }
}
