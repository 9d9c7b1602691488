/*
 * Immutable value holding a component name, a time and a float weight, with value equality and
 * hashing over all three fields.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {
    public final ComponentName activity;
    public final long time;
    public final float weight;

    public ComponentTimeWeight(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    /**
     * Builds the ComponentName from its flattened string form. unflattenFromString returns null
     * when the string has no '/' separator, which leaves activity null.
     */
    public ComponentTimeWeight(String componentName, long time, float weight) {
        this(ComponentName.unflattenFromString(componentName), time, weight);
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = true;
        if (this != other) {
            if (other == null) {
                result = false;
            } else if (getClass() != other.getClass()) {
                result = false;
            } else {
                ComponentTimeWeight other1 = (ComponentTimeWeight) other;
                // A null activity equals only another null activity.
                if (this.activity == null) {
                    if (other1.activity != null) {
                        return false;
                    }
                } else if (!this.activity.equals(other1.activity)) {
                    return false;
                }
                if (this.time != other1.time) {
                    result = false;
                } else if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other1.weight)) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Starts from 31 and folds each field in with the 31 multiplier. For a null activity, time
        // 5 and weight 0f: 31 becomes 961, then 966, then 29946, plus 0 gives 29946.
        int hash = 31;
        int activityHash = this.activity == null ? 0 : this.activity.hashCode();
        long thisTime = this.time;
        // The long time is reduced to an int by XORing its high 32 bits into its low 32 bits, the
        // same mix Long.hashCode uses.
        long timeHash2 = thisTime >>> 32;
        long timeHash = thisTime ^ timeHash2;
        int timeInt = (int) timeHash;
        float thisWeight = this.weight;
        int weightHash = Float.floatToIntBits(thisWeight);
        hash += activityHash;
        hash *= 31;
        hash += timeInt;
        hash *= 31;
        hash += weightHash;
        return hash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        StringBuilder act = builder.append("; activity:").append(this.activity);
        StringBuilder time = act.append("; time:").append(this.time);
        // new BigDecimal(float) prints the exact binary value of the weight, so 0.1f appears as
        // 0.100000001490116119384765625.
        StringBuilder weight = time.append("; weight:").append(new BigDecimal(this.weight));
        StringBuilder bracket = weight.append("]");
        return bracket.toString();
    }
}
