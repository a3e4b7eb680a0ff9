package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Stand-in of Minecraft's packet buffer: the wire encodings of VarInt, VarLong, UTF, boolean and float. */
public class FriendlyByteBuf {

    private byte[] data = new byte[64];
    private int writer;
    private int reader;

    private void put(int b) {
        if (writer == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writer++] = (byte) b;
    }

    private int get() {
        if (reader >= writer) throw new IndexOutOfBoundsException("read past the end of the buffer");
        return data[reader++] & 0xFF;
    }

    public FriendlyByteBuf writeVarLong(long v) {
        // Seven bits a byte, low bits first; the top bit says another byte follows.
        while ((v & ~0x7FL) != 0) {
            put((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        put((int) v);
        return this;
    }

    public long readVarLong() {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new RuntimeException("VarLong too big");
            int b = get();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    public FriendlyByteBuf writeVarInt(int v) {
        return writeVarLong(v & 0xFFFFFFFFL);
    }

    public int readVarInt() {
        long v = readVarLong();
        // Here a VarInt may run to ten bytes if its value fits in 32 bits; the game's reader
        // rejects a sixth byte.
        if ((v >>> 32) != 0) throw new RuntimeException("VarInt too big");
        return (int) v;
    }

    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) put(b);
        return this;
    }

    public String readUtf() {
        // This stub caps the length only at the bytes left in the buffer; the game's readUtf()
        // rejects strings over 32767 characters.
        int n = readVarInt();
        if (n < 0 || n > writer - reader) throw new IndexOutOfBoundsException("string longer than the buffer");
        String s = new String(data, reader, n, StandardCharsets.UTF_8);
        reader += n;
        return s;
    }

    public FriendlyByteBuf writeBoolean(boolean b) {
        put(b ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return get() != 0;
    }

    public FriendlyByteBuf writeFloat(float f) {
        int bits = Float.floatToIntBits(f);
        for (int shift = 24; shift >= 0; shift -= 8) put(bits >>> shift);
        return this;
    }

    public float readFloat() {
        int bits = 0;
        for (int i = 0; i < 4; i++) bits = bits << 8 | get();
        return Float.intBitsToFloat(bits);
    }

    public int readableBytes() {
        return writer - reader;
    }
}
