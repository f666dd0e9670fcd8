#!/bin/bash
# Builds and runs the tests (extra arguments go to Maven, e.g. -Dtest=Example for the example).
# Readies the machine first: Debian's aapt and framework-res, which package the test app's apk, and
# the local Parse Server that AndroidParse talks to. Robolectric on SDK 35 needs a JDK of 21 or newer.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
bash stubs/parse-server/start.sh
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-* | head -n 1)
mvn -B test "$@"
