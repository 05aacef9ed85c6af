#!/usr/bin/env python3
"""Makes the placeholder sound clips under src/main/assets/video_res: one short sine tone per clip
the code names, each at its own pitch (a semitone apart, from 220 Hz up), as 16 kHz mono MP3.
Needs Debian's lame. Run once from the project's root: python3 tools/make-voice-clips.py

Names: base/sound/HoraiSoundPlayerEngine and HoraiCallPlayerEngine (digits, letters, the eight
table signs in pinyin, vip, end, pre = the ding before a number, space) and the default broadcasts
of getDefaultBroadcasts. The older sound/HoraiCallPlayerEngine also names the table signs under
their own characters (甲.mp3 ...): aapt packs no file whose name is not ASCII, so those get none.
"""
import math
import os
import struct
import subprocess
import tempfile
import wave

RATE = 16000
NAMES = (list("0123456789") + list("ABCDEFGHIKV")
         + ["jia", "yi", "bing", "ding", "wu", "ji", "geng", "xin", "vip", "end", "pre", "space"]
         + ["broadcast1", "broadcast2"])
SECONDS = {"pre": 0.4, "space": 0.2, "end": 0.4, "broadcast1": 1.0, "broadcast2": 1.0}


def tone(path, hz, seconds):
    frames = int(RATE * seconds)
    ramp = int(RATE * 0.01)
    samples = bytearray()
    for i in range(frames):
        gain = min(1.0, i / ramp, (frames - 1 - i) / ramp)
        samples += struct.pack("<h", int(12000 * gain * math.sin(2 * math.pi * hz * i / RATE)))
    with wave.open(path, "wb") as out:
        out.setnchannels(1)
        out.setsampwidth(2)
        out.setframerate(RATE)
        out.writeframes(bytes(samples))


def main():
    folder = os.path.join("src", "main", "assets", "video_res")
    os.makedirs(folder, exist_ok=True)
    with tempfile.TemporaryDirectory() as tmp:
        for step, name in enumerate(NAMES):
            wav = os.path.join(tmp, "clip.wav")
            tone(wav, 220 * 2 ** (step / 12), SECONDS.get(name, 0.3))
            subprocess.run(["lame", "--silent", "-m", "m", "-b", "32", wav,
                            os.path.join(folder, name + ".mp3")], check=True)


if __name__ == "__main__":
    main()
