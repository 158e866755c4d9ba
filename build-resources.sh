#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes), then runs aapt over the app's
# resources and the AARs' resources: R classes into target/generated-sources/aapt, packed resources into
# target/resources.ap_ (read by Robolectric through test_config.properties).
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
aars="$target/aars"
mkdir -p "$target/classes" "$target/generated-sources/aapt"
res_args=()
packages=()
for aar in "$aars"/*.aar; do
	[ -e "$aar" ] || continue
	name="$(basename "$aar" .aar)"
	dir="$aars/${name%-*}"
	rm -rf "$dir" && mkdir -p "$dir"
	unzip -q -o "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -e "$jar" ] || continue
		unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]
	done
	if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
# appcompat's resources come before the other libraries' (it overrides some of theirs).
ordered=()
for ((i = 0; i < ${#res_args[@]}; i += 2)); do
	case "${res_args[i+1]}" in *appcompat*) ordered=(-S "${res_args[i+1]}" "${ordered[@]}") ;; *) ordered+=(-S "${res_args[i+1]}") ;; esac
done
unzip -q -o "$target/test-aars/monitor.aar" classes.jar -d "$target/test-aars"
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
	-M "$base/src/main/AndroidManifest.xml" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-S "$base/src/main/res" "${ordered[@]}" \
	-A "$base/src/main/assets" \
	--extra-packages "$extra" \
	-J "$target/generated-sources/aapt" \
	-F "$target/resources.ap_"
