// Stand-in for Folia's ScheduledTask (stubs/): handed to each task; the project calls none of its members.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
}
