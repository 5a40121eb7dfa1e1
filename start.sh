#!/usr/bin/env bash
# Starts the program: builds it, starts the stand-in API server (stubs/server) and launches the app
# from SplashActivity under Robolectric. It prints each screen's texts and toasts and takes commands
# on standard input: click <view id> [n], swipe <view id> [n] up|down, touch <view id> <y>, type <view id> <text>,
# send <view id>, open <screen>, back, show, wait <ms>, quit.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote \
  -cp "target/test-classes:target/classes:target/aar-classes:$(cat target/cp.txt)" \
  org.junit.runner.JUnitCore stubserver.AppLauncher
