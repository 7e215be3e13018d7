package link.systemlukas.streakrewards.service;

import link.systemlukas.streakrewards.config.Settings;
import link.systemlukas.streakrewards.logic.DayClock;
import link.systemlukas.streakrewards.logic.StreakCalculator;
import link.systemlukas.streakrewards.util.Messages;

/** Everything that has to be reread atomically on reload. */
public record Runtime(Settings settings, StreakCalculator calculator, DayClock clock, Messages messages) {}
