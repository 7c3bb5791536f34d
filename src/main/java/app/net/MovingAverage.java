package app.net;

/**
 * Calculates the moving average of a sliding window of numeric inputs.
 *
 * @see SimpleMovingAverage
 */
public interface MovingAverage {
    /**
     * Returns the number of values in the sliding window used to calculate the average.
     */
    int size();

    /**
     * Adds a new value to the moving average.
     */
    void add(double value);

    /**
     * Returns the average of the values entered.
     */
    double getAverage();

    /**
     * Clears all sampled values.
     */
    void reset();
}
