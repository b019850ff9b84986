/*
 * Gives the job test classes one setup and teardown: before each test the purchases are reloaded
 * as a new process would load them, and after it the background tasks are let end.
 */
package org.calmetix.scalar;

import static org.calmetix.scalar.AppUser.letBackgroundTasksEnd;
import static org.calmetix.scalar.AppUser.loadPurchasesAsNewProcess;

import org.junit.After;
import org.junit.Before;

/**
 * What the job test classes that share one class loader have in common: each test starts with the
 * purchase state of a new process, and the background work that it started ends in that test.
 */
abstract class JobsTestBase {

    @Before
    public void newProcessPurchaseState() {
        loadPurchasesAsNewProcess();
    }

    @After
    public void backgroundTasksEnd() throws Exception {
        letBackgroundTasksEnd();
    }
}
