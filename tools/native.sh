#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources: builds the stand-in of the native library
# androidutils-native-lib (stubs/native) with gcc into $1, for java.library.path.
set -euo pipefail
HERE=$(cd "$(dirname "$0")/.." && pwd)
OUT=$1
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
  -o "$OUT/libandroidutils-native-lib.so" "$HERE/stubs/native/androidutils-native-lib.c"
