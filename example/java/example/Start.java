/*
 * Runs the GameRun tests through JUnitCore and prints each failure's stack trace, then exits with
 * 0 when all passed and 1 otherwise, so the caller can check the status.
 */
package example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's entry: runs the example game under Robolectric. */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
