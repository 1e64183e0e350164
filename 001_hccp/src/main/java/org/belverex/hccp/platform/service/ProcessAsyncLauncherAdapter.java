/*
 * Adapts a DefaultProcessService so that a process runs on the service's process queue instead of
 * on the calling thread.
 */
package org.belverex.hccp.platform.service;

final class ProcessAsyncLauncherAdapter extends ProcessHandler implements ProcessAsyncLauncher {
    private DefaultProcessService service = null;

    ProcessAsyncLauncherAdapter(DefaultProcessService service) {
        this.service = service;
    }

    @Override
    final void accept(ServiceProcess process) {
        this.service.executeProcess(process, process.getStageTransition(), process.getExceptionHandler());
    }

    @Override
    public final void asyncLaunch(Process process, ExceptionHandler exceptionHandler) {
        // Runs the process on the service's process queue; a failure there goes to the handler.
        this.service.getProcessQueue().submit(new ExternalProcess() {
            @Override
            void execute() {
                // The process must be a ServiceProcess. It runs through accept, which gives
                // executeProcess the process's own stage transition and exception handler.
                accept((ServiceProcess) process);
            }
        }, new ProcessExceptionHandler() {
            @Override
            void handle(Process p, Throwable e, String tag) {
                // Only the cause and trace tag reach the caller's handler; the process argument is
                // dropped.
                exceptionHandler.handle(e, tag);
            }
        }, process.getTraceNo());
    }
}
