/*
 * Pairs a ResolveInfo with a mutable float weight so entries can be ranked; ordering, equality and
 * hashing all look only at the weight.
 */
package com.mivorio.dev236075.app249955;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveInfoWeight implements Comparable {

   public ResolveInfoWeight(ActivityHistoryModel model, ResolveInfo resolveInfo) {
      super();
      this.resolver = model;
      this.resolveInfo = resolveInfo;
   }

   @Override
   public final int compareTo(Object obj) {
      float otherWeight = ((ResolveInfoWeight) obj).weight;
      float ownWeight = this.weight;
      // Subtracts this weight's bit pattern from the other's; for non-negative weights this sorts
      // heavier entries first, e.g. 2.0 before 1.0.
      return Float.floatToIntBits(otherWeight) - Float.floatToIntBits(ownWeight);
   }

   @Override
   public final boolean equals(Object obj) {
      boolean equal = true;
      if (this != obj) {
         if (obj == null) {
            equal = false;
         } else {
            Class ownClass = this.getClass();
            Class otherClass = obj.getClass();
            if (ownClass != otherClass) {
               equal = false;
            } else {
               ResolveInfoWeight other = (ResolveInfoWeight) obj;
               int ownBits = Float.floatToIntBits(this.weight);
               int otherBits = Float.floatToIntBits(other.weight);
               // Two entries with the same weight are equal even with different ResolveInfo
               // objects.
               if (ownBits != otherBits) {
                  equal = false;
               }
            }
         }
      }
      return equal;
   }

   @Override
   public final int hashCode() {
      // Changing weight changes this hash, so change it only while the entry is outside hash-based
      // collections.
      return 31 + Float.floatToIntBits(this.weight);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("[");
      builder.append("resolveInfo:").append(this.resolveInfo.toString());
      // BigDecimal of a float prints its exact binary value, so 0.1 shows as
      // 0.100000001490116119384765625.
      BigDecimal weightValue = new BigDecimal(this.weight);
      builder.append("; weight:").append(weightValue);
      return builder.append("]").toString();
   }

   final ActivityHistoryModel resolver;
   public final ResolveInfo resolveInfo;
   public float weight;
}
