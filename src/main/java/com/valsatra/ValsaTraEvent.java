/*
 * Carries one six-axis sample: seven float readings (q1 to q4, x, y, z), an int type and a
 * timestamp. It crosses process boundaries as a Bundle, built by getBundle and read back by the
 * Bundle constructor under the same nine keys. Equality and hashing cover the floats and the type
 * but not eventTime, so two samples with identical readings taken at different times compare
 * equal.
 */
package com.valsatra;

import android.os.Bundle;

public class ValsaTraEvent {

  public float q1;
  public float q2;
  public float q3;
  public float q4;
  public float x;
  public float y;
  public float z;
  public long eventTime;
  public int type;

  public ValsaTraEvent(float q1, float q2, float q3, float q4, float x, float y, float z, int type,
      long eventTime) {
    this.q1 = q1;
    this.q2 = q2;
    this.q3 = q3;
    this.q4 = q4;
    this.x = x;
    this.y = y;
    this.z = z;
    this.type = type;
    this.eventTime = eventTime;
  }

  /**
   * Reads the keys that getBundle writes. A null bundle, or any absent key, leaves the field at
   * zero, because Bundle getters default to 0.
   */
  public ValsaTraEvent(Bundle bundle) {
    if (bundle != null) {
      this.q1 = bundle.getFloat("q1");
      this.q2 = bundle.getFloat("q2");
      this.q3 = bundle.getFloat("q3");
      this.q4 = bundle.getFloat("q4");
      this.x = bundle.getFloat("x");
      this.y = bundle.getFloat("y");
      this.z = bundle.getFloat("z");
      this.type = bundle.getInt("type");
      this.eventTime = bundle.getLong("eventTime");
    }
  }

  /**
   * Floats are compared with Float.compare, so NaN equals NaN while 0.0f and -0.0f differ. The
   * class check is exact, so a subclass instance never equals this one.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object != null) {
      if (ValsaTraEvent.class == object.getClass()) {
        ValsaTraEvent event = (ValsaTraEvent) object;

        if (Float.compare(event.q1, q1) != 0) {
          return false;
        } else if (Float.compare(event.q2, q2) != 0) {
          return false;
        } else if (Float.compare(event.q3, q3) != 0) {
          return false;
        } else if (Float.compare(event.q4, q4) != 0) {
          return false;
        } else if (Float.compare(event.x, x) != 0) {
          return false;
        } else if (Float.compare(event.y, y) != 0) {
          return false;
        } else if (Float.compare(event.z, z) != 0) {
          return false;
        } else if (this.type == event.type) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * These keys must stay identical to the ones read in the Bundle constructor, or that field is
   * lost on a round trip through the service.
   */
  public Bundle getBundle() {
    Bundle bundle = new Bundle();
    bundle.putFloat("q1", this.q1);
    bundle.putFloat("q2", this.q2);
    bundle.putFloat("q3", this.q3);
    bundle.putFloat("q4", this.q4);
    bundle.putFloat("x", this.x);
    bundle.putFloat("y", this.y);
    bundle.putFloat("z", this.z);
    bundle.putLong("eventTime", this.eventTime);
    bundle.putInt("type", this.type);
    return bundle;
  }

  public long getEventTime() {
    return eventTime;
  }

  public float getQ1() {
    return q1;
  }

  public float getQ2() {
    return q2;
  }

  public float getQ3() {
    return q3;
  }

  public float getQ4() {
    return q4;
  }

  public int getType() {
    return type;
  }

  public float getX() {
    return this.x;
  }

  public float getY() {
    return this.y;
  }

  public float getZ() {
    return this.z;
  }

  /**
   * Folds the bit patterns of the seven floats and then type, each step multiplying by 31, and
   * leaves out eventTime as equals does. Example: with all floats 0 and type 1, every step gives 0
   * until the last, 31 * 0 + 1 = 1.
   */
  @Override
  public int hashCode() {
    int value1 = 0;
    // The zero check matters only for -0.0f, which compares equal to 0 and so contributes 0
    // instead of its nonzero bit pattern; 0.0f already maps to 0.
    if (q1 != 0) {
      value1 = Float.floatToIntBits(q1);
    }

    int value2 = 0;
    if (q2 != 0) {
      value2 = Float.floatToIntBits(q2);
    }

    int value3 = 0;
    if (q3 != 0) {
      value3 = Float.floatToIntBits(q3);
    }

    int value4 = 0;
    if (q4 != 0) {
      value4 = Float.floatToIntBits(q4);
    }

    int value5 = 0;
    if (x != 0) {
      value5 = Float.floatToIntBits(x);
    }
    int value6 = 0;
    if (y != 0) {
      value6 = Float.floatToIntBits(y);
    }
    int value7 = 0;
    if (z != 0) {
      value7 = Float.floatToIntBits(z);
    }
    int result = 31 * value1 + value2;
    result = 31 * result + value3;
    result = 31 * result + value4;
    result = 31 * result + value5;
    result = 31 * result + value6;
    result = 31 * result + value7;
    result = 31 * result + this.type;

    return result;
  }

  public void setEventTime(long eventTime) {
    this.eventTime = eventTime;
  }

  public void setQ1(float q1) {
    this.q1 = q1;
  }

  public void setQ2(float q2) {
    this.q2 = q2;
  }

  public void setQ3(float q3) {
    this.q3 = q3;
  }

  public void setQ4(float q4) {
    this.q4 = q4;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setX(float x) {
    this.x = x;
  }

  public void setY(float y) {
    this.y = y;
  }

  public void setZ(float z) {
    this.z = z;
  }

  /**
   * Unlike equals and hashCode, the text includes eventTime.
   */
  @Override
  public String toString() {
    return new StringBuilder("ValsaTraEvent{")
        .append("eventTime=")
        .append(this.eventTime)
        .append(", q1=")
        .append(this.q1)
        .append(", q2=")
        .append(this.q2)
        .append(", q3=")
        .append(this.q3)
        .append(", q4=")
        .append(this.q4)
        .append(", x=")
        .append(this.x)
        .append(", y=")
        .append(this.y)
        .append(", z=")
        .append(this.z)
        .append(", type=")
        .append(this.type)
        .append('}')
        .toString();
  }

}
