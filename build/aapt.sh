#!/usr/bin/env bash
# Packages src/main/res and src/main/assets with Debian's aapt into target/resources.ap_,
# keeping the ids that the given R.java files carry: a first pass lists the resources that
# exist, public.xml and ids.xml fix their ids, a second pass packages them.
set -euo pipefail
cd "$(dirname "$0")/.."
fw=/usr/share/android-framework-res/framework-res.apk
out=target/aapt
rm -rf "$out"; mkdir -p "$out/r" "$out/res/values"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -I "$fw" -J "$out/r"
ids() { tr -d ' \t' < "$1" | awk '/publicstaticfinalclass/{sub(/.*class/,"");sub(/\{.*/,"");t=$0} /^publicstaticfinalint[A-Za-z_0-9]*=0x/{sub(/publicstaticfinalint/,"");sub(/;.*/,"");print t, $0}'; }
ids src/main/java/com/draravex/oneact/R.java | sort -u > "$out/given"
ids "$out/r/com/draravex/oneact/R.java" | sed 's/=.*//' | sort -u > "$out/made"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk 'NR==FNR{m[$1" "$2]=1;next} {split($2,a,"=")} ($1" "a[1]) in m{printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n",$1,a[1],a[2]}' "$out/made" "$out/given"
  echo '</resources>'
} > "$out/res/values/public.xml"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '$1=="id"{printf "  <item type=\"id\" name=\"%s\"/>\n",$2}' "$out/made"
  echo '</resources>'
} > "$out/res/values/ids.xml"
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -S "$out/res" --auto-add-overlay \
  -A src/main/assets -I "$fw" -F target/resources.ap_
