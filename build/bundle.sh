#!/bin/bash
# Builds the packages that the app ships in its assets from the readable sources in
# src/main/bundle (see its README.md):
#   TARGET/assets/android_app_config.tar     holds android_app_config/...
#   TARGET/assets/android_events_content.tar holds one <identifier>.tar per event, which holds
#                                            <identifier>/<subpackage>/...
# Each event's android_data/<name>.sqlite is made with sqlite3 from events/schema.sql and the
# event's android_data/<name>.sql (rows). The single packages stay beside them in TARGET/bundle/packages
# (<identifier>.tar and <identifier>/<subpackage>.tar, which holds <subpackage>/...), for the
# backend stand-in. Usage: build/bundle.sh TARGET
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
src="$base/src/main/bundle"
work="$target/bundle"
tar_opts=(--sort=name --mtime=@0 --owner=0 --group=0 --numeric-owner --format=ustar)

rm -rf "$work"
mkdir -p "$work/app" "$work/events" "$work/packages" "$target/assets"

cp -r "$src/android_app_config" "$work/app/"
tar "${tar_opts[@]}" -C "$work/app" -cf "$target/assets/android_app_config.tar" android_app_config

events=()
for dir in "$src"/events/*/; do
  id="$(basename "$dir")"
  [ "$id" = common ] && continue
  events+=("$id.tar")
  stage="$work/events/$id"
  mkdir -p "$stage"
  cp -r "$src/events/common/." "$stage/"
  cp -r "$dir." "$stage/"
  for rows in "$stage"/android_data/*.sql; do
    cat "$src/events/schema.sql" "$rows" | sqlite3 -bail "${rows%.sql}.sqlite"
    rm "$rows"
  done
  tar "${tar_opts[@]}" -C "$work/events" -cf "$work/packages/$id.tar" "$id"
  mkdir -p "$work/packages/$id"
  for pkg in "$stage"/*/; do
    tar "${tar_opts[@]}" -C "$stage" -cf "$work/packages/$id/$(basename "$pkg").tar" "$(basename "$pkg")"
  done
done
tar "${tar_opts[@]}" -C "$work/packages" -cf "$target/assets/android_events_content.tar" "${events[@]}"
