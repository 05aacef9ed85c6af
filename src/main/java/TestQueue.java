/*
 * Starts eight threads one second apart that all wait on one CyclicBarrier of eight parties, so no
 * thread passes await until the eighth arrives. Each thread then prints its index together with
 * CommonUtilsKt.currentTimeMillis(), showing how closely the released threads resume.
 */
import com.dianping.horai.base.utils.CommonUtilsKt;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public class TestQueue {

    public static void main(String... args) throws Exception {
        CyclicBarrier cb = new CyclicBarrier(8);
        for (int i = 0; i < 8; ++i) {
            System.out.println(i);
            Worker w = new Worker(i, cb);
            new Thread(w).start();
            Thread.sleep(1000);
        }
    }

    public static class Worker implements  Runnable {

        private int i;
        private CyclicBarrier cb;

        public Worker(int i, CyclicBarrier cb) {
            this.i = i;
            this.cb = cb;
        }

        @Override
        public void run() {
            try {
                // The first worker blocks here for about seven seconds. If await is interrupted or
                // the barrier breaks, the stack trace is printed and the print below still runs.
                cb.await();
            } catch (InterruptedException | BrokenBarrierException e) {
                e.printStackTrace();
            }
            System.out.println("i:" + i + "@" + CommonUtilsKt.currentTimeMillis());
        }
    }
}
