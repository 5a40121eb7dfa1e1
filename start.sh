#!/usr/bin/env bash
# Starts the program: builds it, starts the stand-in API server (stubs/server) and launches the app
# from SplashActivity under Robolectric. It prints each screen's texts and toasts and takes commands
# on standard input: click <view id>, type <view id> <text>, back, show, quit.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:target/aar-classes:$(cat target/cp.txt)" \
  org.junit.runner.JUnitCore stubserver.AppLauncher
