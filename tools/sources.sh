#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources: copies src/main/java and stubs/java into $1,
# less the files and folders named in tools/left-out.txt (paths under src/main/java; # starts a comment).
set -euo pipefail
HERE=$(cd "$(dirname "$0")/.." && pwd)
OUT=$1
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$HERE/src/main/java/." "$OUT/"
if [ -d "$HERE/stubs/java" ]; then cp -r "$HERE/stubs/java/." "$OUT/"; fi
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$HERE/tools/left-out.txt" | while read -r p; do
  if [ -n "$p" ]; then rm -rf "${OUT:?}/$p"; fi
done
echo "sources: $(find "$OUT" -name '*.kt' -o -name '*.java' | wc -l) files -> $OUT"
