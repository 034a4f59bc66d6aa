#!/bin/sh
# Rebuilds the placeholder art in src/main/assets (needs Debian's aapt for the nine-patches).
cd "$(dirname "$0")/.."
A=src/main/assets
python3 tools/make_pack.py tools/res_500_1.spec $A/360sdk_res/res_500_1.dat
python3 tools/make_pack.py tools/res_wukong.spec $A/360sdk_res/res_wukong.dat
# Emoji faces (yellows) and gift faces (pinks), 20 px each.
for i in 01 02 03 04 05 06 07 08 09 10; do
  python3 tools/make_pack.py --png 20 20 "#FFFFC0${i}" $A/360sdk_res_icons/face/face_$i.png
done
for i in 01 02 03 04 05; do
  python3 tools/make_pack.py --png 20 20 "#FFE9${i}63" $A/360sdk_res_icons/gift/gift_$i.png
done
