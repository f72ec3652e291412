package br.com.mellanor.passenger.taximachine.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Registro, em arquivo, do que acontece no app durante uma corrida. */
public class LogCorrida {

    private static final String ARQUIVO = "log_corrida.txt";
    private static LogCorrida instance;

    public static synchronized LogCorrida getInstance() {
        if (instance == null)
            instance = new LogCorrida();
        return instance;
    }

    /** Acrescenta a mensagem, com data e hora, ao registro da corrida. */
    public synchronized void registrarMensagem(Context context, String mensagem) {
        String data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        File arquivo = new File(context.getApplicationContext().getFilesDir(), ARQUIVO);
        try (FileOutputStream saida = new FileOutputStream(arquivo, true)) {
            saida.write((data + " - " + mensagem + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            CrashUtil.logException(e);
        }
    }

    /** O registro da corrida até aqui. */
    public synchronized String obterLog(Context context) throws IOException {
        File arquivo = new File(context.getApplicationContext().getFilesDir(), ARQUIVO);
        return new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8);
    }
}
