// Stand-in for MTProtect's IMTProtectCrashLogInterface: receives MTProtect's internal errors.
package mt.protectinl.utils;

public interface IMTProtectCrashLogInterface {
    void report(Throwable error);
}
