#!/usr/bin/env bash
# Installs the Debian packages that the build and the tests need, where missing, then runs
# "mvn -B test" with any arguments given (for example -Dtest=LaunchTest).
set -euo pipefail
cd "$(dirname "$0")"
missing=""
for p in aapt android-framework-res unzip ffmpeg espeak-ng; do
  dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"
done
if [ -n "$missing" ]; then
  sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo apt-get update
  $sudo apt-get install -y $missing
fi
exec mvn -B test "$@"
