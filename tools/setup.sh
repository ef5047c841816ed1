#!/bin/bash
# One-time machine setup (Debian, root): aapt 1 (Android 10) + framework-res.apk for `aapt -I`,
# plus unzip and python3 used by tools/android-res.sh.
set -e
need=()
command -v aapt    >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip   >/dev/null || need+=(unzip)
command -v python3 >/dev/null || need+=(python3)
command -v mvn     >/dev/null || need+=(maven)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y "${need[@]}"
fi
aapt version
