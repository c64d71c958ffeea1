/*
 * Receives a picked BackgroundInfo; usable as a lambda.
 */
package app.callbacks;

import model.memory.BackgroundInfo;

public interface OptionListener {
    void onOptionPicked(BackgroundInfo backgroundInfo);
}
