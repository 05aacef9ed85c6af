/*
 * Keeps a single print-task service on top of BaseResService and mirrors its tasks in printTasks,
 * a view list that listeners can watch. initService must run first, since getService throws until
 * then. Submitting adds the task to the view list and then hands it to the base service; a
 * successful finish removes it, while other outcomes leave it listed. Each change is announced
 * synchronously to every registered TasksListener in the order they were added.
 */
package com.dianping.horai.printer.phoneprinter;

import com.dianping.horai.printer.phoneprinter.resservice.ResService;
import com.dianping.horai.printer.phoneprinter.resservice.ResTask;
import com.dianping.horai.printer.phoneprinter.resservice.impl.AbstractResTask;
import com.dianping.horai.printer.phoneprinter.resservice.impl.BaseResService;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行任务
 * PrintService.
 *
 */
public class PrintService extends BaseResService<AbstractResTask> {
    private static PrintService mPrintService;
    private List<AbstractResTask> printTasks = new ArrayList<AbstractResTask>();
    private List<TasksListener> listenerList = new ArrayList<PrintService.TasksListener>();

    private PrintService(ResService.ResServiceType type, int taskNum) {
        super(type, taskNum);
    }

    public synchronized static void initService(ResService.ResServiceType type, int taskNum) {
        // Later calls keep the first instance and ignore their arguments.
        if (mPrintService == null) {
            mPrintService = new PrintService(type, taskNum);
        }
    }

    public static PrintService getService() {
        if (mPrintService == null) {
            throw new NullPointerException("The service has not been inited!");
        }
        return mPrintService;
    }

    public static void submitUploadTask(AbstractResTask task) {
        getService().submitTask(task);
    }

    @Override
    public void taskFinish(AbstractResTask task, ResTask.TaskStatus status) {
        if (status == ResTask.TaskStatus.SUCCESS) {
            // Only SUCCESS removes the task from the view list; other statuses keep it visible.
            printTasks.remove(task);
            notifyTaskChanged(TaskChangeType.FINISH);
        } else {
            notifyTaskChanged(TaskChangeType.OTHER);
        }
        // The view list and listeners are updated before the base service handles the finish.
        super.taskFinish(task, status);
    }

    public List<AbstractResTask> getViewTasks() {
        // Returns the live list, not a copy, so callers see later changes.
        return printTasks;
    }

    @Override
    public void submitTask(AbstractResTask resTask) {
        // Binds the task to this service before it is queued.
        resTask.setService(this);
        // A task equal to one already listed is not added again, yet NEW is still announced and
        // the task is still passed to the base service.
        if (!printTasks.contains(resTask)) {
            printTasks.add(resTask);
        }
        notifyTaskChanged(TaskChangeType.NEW);
        super.submitTask(resTask);
    }

    public void removeTask(AbstractResTask resTask) {
        // Touches only the view list; the base service is not told.
        printTasks.remove(resTask);
        notifyTaskChanged(TaskChangeType.OTHER);
    }

    public void addTasksListener(TasksListener listener) {
        // A listener already registered is not added twice, so it receives each change once.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    public void removeTasksListener(TasksListener listener) {
        listenerList.remove(listener);
    }

    protected void notifyTaskChanged(TaskChangeType type) {
        for (TasksListener tasksListener : listenerList) {
            tasksListener.tasksChange(type);
        }
    }

    public enum TaskChangeType {
        NEW, FINISH, OTHER
    }

    public interface TasksListener {
        void tasksChange(TaskChangeType type);
    }

    @Override
    public void clearAllTask() {
        printTasks.clear();
        notifyTaskChanged(TaskChangeType.OTHER);
        // Clears the view list and notifies listeners before the base service clears its own
        // tasks.
        super.clearAllTask();
    }
}
