package com.mob.tools.proguard;

/**
 * Stands in for MobTools' keep marker (not served): classes that implement it keep their public members through
 * the SDK's obfuscation. It has no members.
 */
public interface PublicMemberKeeper {
}
