#!/usr/bin/env bash
# Junk clean's native library and rule data, made in generate-sources before aapt runs:
# - target/native/libcleanlib.so from the stand-in stubs/native/cleanlib.c (the tests load it
#   through java.library.path);
# - the raw resource jp_20180921185809 (under target/gen-res, which aapt also reads): a zip whose
#   one entry holds the rules of src/main/rules/jp_rules.txt as JunkDatabase parses them, one rule
#   a line, "type name path alias flag" split by spaces, with name, path and alias in Base64
#   (NativeLibHelper decodes Base64, then hands the bytes to the native func1).
set -euo pipefail
base=$1
t=$base/target
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$t/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$t/native/libcleanlib.so" "$base/stubs/native/cleanlib.c"

b64() { printf '%s' "$1" | base64 -w0 | tr -d '='; }
rules=$t/junk-rules
rm -rf "$rules" "$t/gen-res"
mkdir -p "$rules" "$t/gen-res/raw"
while IFS='|' read -r type name path alias flag || [ -n "$type" ]; do
  case "$type" in ''|\#*) continue ;; esac
  line="$type $(b64 "$name")"
  if [ -n "$path" ]; then line="$line $(b64 "$path")"; fi
  if [ -n "$alias" ]; then line="$line $(b64 "$alias")"; fi
  echo "$line $flag" >> "$rules/jp.txt"
done < "$base/src/main/rules/jp_rules.txt"
(cd "$rules" && jar --create --no-manifest --file "$t/gen-res/raw/jp_20180921185809" jp.txt)
