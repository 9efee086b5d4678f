#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-in server; commands on stdin (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B process-test-classes >&2 </dev/null  # the build must not take the commands meant for the app
# the phone is in the clinic's time zone (GMT+8), whose dates the server's older API gives
# the phone's clock (PhoneClock): the real time plus what `wait` let pass, for the app and the host alike
exec java -javaagent:target/nursing-1.0-phone-clock.jar -Duser.timezone=Asia/Shanghai -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath):$(cat target/android-all.path)" \
  com.ixdetra.nursing.RunApp "$@"
