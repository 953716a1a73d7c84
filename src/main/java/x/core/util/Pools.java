/*
 * Provides fixed-capacity object pools for reusing instances instead of allocating new ones.
 * SimplePool keeps released objects in an array that works as a stack: release pushes at mPoolSize
 * and acquire pops the last entry. SynchronizedPool wraps acquire and release in one lock for use
 * across threads.
 */
package x.core.util;

public final class Pools {

    /**
     * Interface for managing a pool of objects.
     *
     * @param <T> The pooled type.
     */
    public interface Pool<T> {

        /**
         * @return An instance from the pool if such, null otherwise.
         */
        public T acquire();

        /**
         * Release an instance to the pool.
         *
         * @param instance The instance to release.
         * @return Whether the instance was put in the pool.
         */
        public boolean release(T instance);
        
        /**
         * 
         * @return 获取 Pool 的 size 大小
         */
        public int size();
        
        /**
         * clear the pool
         */
        public void clear();
    }

    /**
     * {@link Pool} 的简单实现， 内部是通过数组实现的
     */
    public static class SimplePool<T> implements Pool<T> {
        /**
         * Slots from 0 to mPoolSize - 1 hold pooled objects. Slots from mPoolSize upward are kept
         * null.
         */
        public final Object[] mPool;

        public int mPoolSize;

        /**
         * Creates a new instance.
         *
         * @param maxPoolSize The max pool size.
         */
        public SimplePool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            mPoolSize = 0;
            mPool = new Object[maxPoolSize];
        }

        @SuppressWarnings("unchecked")
        @Override
        public T acquire() {
            // Returns the most recently released object first. The vacated slot is nulled so the
            // pool stops referencing the handed-out object.
            if (mPoolSize > 0) {
                final int lastPooledIndex = mPoolSize - 1;
                T instance = (T) mPool[lastPooledIndex];
                mPool[lastPooledIndex] = null;
                mPoolSize--;
                return instance;
            }
            return null;
        }

        @Override
        public boolean release(T instance) {
            // A linear identity scan that rejects the same object released twice. Two equal but
            // distinct objects are both accepted.
            if (isInPool(instance)) {
                XLog.logErrorInfo("Already in the pool!");
                return false;
            }
            // Once the pool holds maxPoolSize objects, further releases return false and the
            // instance is simply not kept.
            if (mPoolSize < mPool.length && mPoolSize >= 0) {
                mPool[mPoolSize] = instance;
                mPoolSize++;
                return true;
            }
            return false;
        }

        private boolean isInPool(T instance) {
            for (int i = 0; i < mPoolSize; i++) {
                if (mPool[i] == instance) {
                    return true;
                }
            }
            return false;
        }

		@Override
		public int size() {
			return mPoolSize;
		}

		@Override
		public void clear() {
			for (int i = 0; i < mPoolSize; i++) {
				mPool[i] = null;
			}
			mPoolSize = 0;
		}
    }

    /**
     * 比起 {@link SimplePool} 是个同步处理
     *
     * @param <T> The pooled type.
     */
    public static class SynchronizedPool<T> extends SimplePool<T> {
        public final Object mLock = new Object();

        /**
         * Creates a new instance.
         *
         * @param maxPoolSize The max pool size.
         */
        public SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
        }

        @Override
        public T acquire() {
            synchronized (mLock) {
                return super.acquire();
            }
        }

        @Override
        public boolean release(T element) {
            synchronized (mLock) {
                return super.release(element);
            }
        }
    }
}
