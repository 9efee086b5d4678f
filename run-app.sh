#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-in server; commands on stdin (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile >&2 </dev/null  # the build must not take the commands meant for the app
# the phone is in the clinic's time zone (GMT+8), whose dates the server's older API gives
exec java -Duser.timezone=Asia/Shanghai -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath):$(cat target/android-all.path)" \
  com.ixdetra.nursing.RunApp "$@"
