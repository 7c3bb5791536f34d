package app.net;

/**
 * Weights each new value by alpha and the running average by 1 - alpha; the first value starts the
 * average. For example, alpha 0.3 with adds 10, 20 gives 10, then 13. size counts the values
 * added, up to the window.
 */
public class ExponentialMovingAverage implements MovingAverage {

    int capacity;
    double alpha;
    int count;
    double average;

    public ExponentialMovingAverage(int windowSize, double alpha) {
        this.capacity = windowSize;
        this.alpha = alpha;
        this.count = 0;
        this.average = 0.0d;
    }

    public synchronized int size() {
        return this.count;
    }

    public synchronized void add(double input) {
        this.average = this.count == 0 ? input : this.alpha * input + (1.0d - this.alpha) * this.average;
        if (this.count < this.capacity) {
            this.count++;
        }
    }

    @Override
    public synchronized double getAverage() {
        return this.average;
    }

    @Override
    public synchronized void reset() {
        this.count = 0;
        this.average = 0.0d;
    }
}
